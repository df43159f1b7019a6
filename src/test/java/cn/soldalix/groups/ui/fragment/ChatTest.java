/*
 * Runs chat through the UI and through an MQTT broker started on a free port. The first test adds
 * a member to the group and member-list answers and walks from the main screen to her card and
 * into a chat. It then sends a text and checks the post, the chat and the main screen's messages
 * tab. The second test publishes two private chats to the teacher01 topic from another client and
 * checks that one conversation is listed, showing the newer text. The third publishes a voice call
 * and checks that MessageDispatcher's keyguard lock is disabled while VideoChat runs and enabled
 * after it is destroyed.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageDispatcher;
import cn.soldalix.groups.ui.VideoChat;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import stubserver.MqttBroker;

/** Chat both ways: a text sent to a group member, and one another user publishes through the broker; a call. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * A group relation for user 2001, added to both the group query answer and the member list
     * answer, so the same person shows in the class and among its members.
     */
    private static final String PARENT_LI = "{\"id\":3101,\"groupId\":\"100200\",\"userId\":\"2001\","
            + "\"name\":\"Parent Li\",\"type\":\"1\",\"userType\":\"1\"}";

    @Test
    public void aTextSentToAMemberShowsInTheChatAndUnderHerNameInTheMessagesTab() throws Exception {
        // The group answer is built from the stub file on disk with two string replacements. Each
        // replacement only acts if the exact text, spacing included, is in the file; otherwise the
        // answer stays unchanged and Parent Li never appears.
        String groups = new String(Files.readAllBytes(Paths.get("stubs/server/data/base/group/v2/query.json")),
                StandardCharsets.UTF_8);
        // the class shows its members to them, and Parent Li is one
        run.answer("base/group/v2/query.json", groups.replace("\"count\": 1,", "\"count\": 1, \"isAddressList\": 1,")
                .replace("\"relations\": [", "\"relations\": [" + PARENT_LI + ","));
        run.answer("base/group/user/100200.json", "{\"code\":1,\"ts\":1,\"relations\":[" + PARENT_LI + "]}");
        Activity main = run.logIn();
        AppRun.tap(main, "Grade 3 Class 1");
        Activity group = run.next(main);
        ((TabLayout) group.findViewById(R.id.tab)).getTabAt(2).select();
        AppRun.idle(1000);
        ListView members = (ListView) group.findViewById(R.id.contact_list_view).findViewById(R.id.list);
        // Scrolling to the last row makes the ListView create views for the end of the list, so
        // the tap by text can reach rows there.
        members.setSelection(members.getCount() - 1);
        AppRun.idle(300);
        AppRun.tap(group, "Parent Li");
        Activity person = run.next(group);
        // her card stacks its rows: the avatar, then her name
        int[] avatar = new int[2];
        int[] name = new int[2];
        person.findViewById(R.id.user_avatar).getLocationInWindow(avatar);
        person.findViewById(R.id.nick_name).getLocationInWindow(name);
        // These are y coordinates in the window, so the avatar must sit above the name; the
        // failure message shows both values.
        assertTrue(avatar[1] + " " + name[1], avatar[1] < name[1]);
        AppRun.tap(person, person.getString(R.string.chat));
        Activity chat = run.next(person);

        ((EditText) chat.findViewById(R.id.text)).setText("Homework is on page 12");
        chat.findViewById(R.id.send).performClick();
        String posts = run.awaitPost("Homework is on page 12");
        // The post body holds the message as JSON escaped inside a string, hence the backslashed
        // quotes; 2001 is the userId from PARENT_LI.
        assertTrue(posts, posts.contains("\\\"toUserId\\\":2001"));
        AppRun.idle(300);
        assertTrue(AppRun.texts(chat).contains("Homework is on page 12"));

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // The messages tab is taken as second from last, counted from the end so the choice holds
        // whatever the tab count is.
        tabs.getTabAt(tabs.getTabCount() - 2).select();
        AppRun.idle(500);
        assertTrue(AppRun.texts(main).contains("Parent Li"));
        assertTrue(AppRun.texts(main).contains("Homework is on page 12"));
    }

    @Test
    public void aChatAnotherUserPublishesShowsInTheMessagesTabWithItsNewestTextAndOpens() throws Exception {
        // Port 0 lets the broker pick a free port, which getPort reads back for the client URL;
        // the finally block stops the broker even when an assertion fails.
        MqttBroker broker = MqttBroker.start(0);
        try {
            Activity main = run.logInWithBroker(broker);

            MqttClient parent = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "parent-li", new MemoryPersistence());
            parent.connect(new MqttConnectOptions());
            // Both messages go to the topic teacher01 with QoS 1 and are not retained; the
            // logged-in app is expected to receive them there.
            parent.publish("teacher01", chat(9001, "p-1", "See you at pick-up", "09:00").getBytes(StandardCharsets.UTF_8), 1, false);
            parent.publish("teacher01", chat(9002, "p-2", "Bring the forms too", "09:05").getBytes(StandardCharsets.UTF_8), 1, false);
            parent.disconnect();
            // A fixed idle, with no polling, gives the app time to receive and store both messages
            // before the tab is read.
            AppRun.idle(2000);

            // the messages tab lists the conversation once, under her name with its newest text
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
            tabs.getTabAt(tabs.getTabCount() - 2).select();
            AppRun.idle(500);
            List<String> shown = AppRun.texts(main);
            // A frequency of exactly 1 shows that both messages are grouped under one
            // conversation, and the text checked next is the later one, sent at 09:05.
            assertEquals(shown.toString(), 1, Collections.frequency(shown, "Parent Li"));
            assertTrue(shown.toString(), shown.contains("Bring the forms too"));
            AppRun.tap(main, "Parent Li");
            Activity chat = run.next(main);
            assertTrue(AppRun.texts(chat).contains("See you at pick-up") && AppRun.texts(chat).contains("Bring the forms too"));
        } finally {
            broker.stop();
        }
    }

    @Test
    public void anIncomingCallUnlocksTheScreenOnlyUntilTheCallScreenGoes() throws Exception {
        MqttBroker broker = MqttBroker.start(0);
        try {
            run.logInWithBroker(broker);
            MqttClient parent = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "parent-li", new MemoryPersistence());
            parent.connect(new MqttConnectOptions());
            parent.publish("teacher01", ("{\"content\":[{\"id\":9101,\"msgId\":\"c-1\",\"type\":\"3003\",\"extension\":\"VOICE\","
                    + "\"voiceType\":\"1\",\"fromUserId\":2001,\"fromUserName\":\"Parent Li\",\"userId\":1001,\"toUserId\":1001,"
                    + "\"sessionId\":2001,\"msgJson\":\"{}\",\"createTime\":\"2026-12-12 09:10:00\"}]}").getBytes(StandardCharsets.UTF_8), 1, false);
            parent.disconnect();
            Intent call = null;
            // Polls the started activities every 50 ms until one appears or ten seconds pass.
            for (long end = System.currentTimeMillis() + 10000; call == null && System.currentTimeMillis() < end; ) {
                AppRun.idle(50);
                call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(VideoChat.class.getName(), call.getComponent().getClassName());
            // keyguardLock is a static field of MessageDispatcher read by reflection, and its
            // Robolectric shadow reports whether the lock is enabled.
            KeyguardManager.KeyguardLock lock = ReflectionHelpers.getStaticField(MessageDispatcher.class, "keyguardLock");
            assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled());
            // Running VideoChat through setup and then pause, stop and destroy with the started
            // intent lets its teardown re-enable the lock, which the next line checks.
            Robolectric.buildActivity(VideoChat.class, call).setup().pause().stop().destroy();
            assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled());
        } finally {
            broker.stop();
        }
    }

    /** A private chat from Parent Li to the teacher, as the broker hands it on (the shape the app sends). */
    private static String chat(long id, String msgId, String text, String time) {
        // The text goes into the JSON without escaping, so callers pass texts with no quotes or
        // backslashes; time gives hours and minutes, and ":00" is appended for seconds. sessionId
        // equals fromUserId, 2001.
        return "{\"content\":[{\"id\":" + id + ",\"msgId\":\"" + msgId + "\",\"type\":\"3003\",\"extensionType\":\"1009\","
                + "\"fromUserId\":2001,\"fromUserName\":\"Parent Li\",\"toUserId\":1001,\"sessionId\":2001,"
                + "\"content\":\"" + text + "\",\"createTime\":\"2026-12-12 " + time + ":00\"}]}";
    }
}
