/*
 * Drives the broadcast publish screen and the broadcast detail screen in Robolectric. The AppRun
 * rule answers the server paths the screens call and collects what they post. The first test
 * checks that the tick sends nothing while there is no recording. It then records through the
 * RecordImageButton, writes bytes into the recorder's output file found by reflection, and waits
 * for a POST carrying the uploaded file's id. The second test opens the detail of message 9401 and
 * reads the report table's cells off the screen that opens.
 */
package cn.soldalix.architecture.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.RecordImageButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** Broadcasting a recording to the school's places (app 1228), and a broadcast's play report. */
@RunWith(RobolectricTestRunner.class)
public class IpBroadcastTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * PublishMessageFooter's broadcast screen: without a recording it does not send; with one, the
     * recording goes up and the broadcast is sent to every place (msgType 1).
     */
    @Test
    public void aRecordingIsBroadcastToThePlaces() throws Exception {
        // The places 51 and 52 are what the last assertion looks for as ":51" and ":52" in the
        // send, so changing these ids means changing that check too.
        run.answer("business/broadcast/list/places/100100.json", "{\"code\":1,\"places\":["
                + "{\"id\":51,\"name\":\"Hall A\",\"groupId\":\"100200\"},{\"id\":52,\"name\":\"Gym\",\"groupId\":\"100300\"}]}");
        // The upload answers with file id audio-9, which awaitPost later waits on to find the send
        // that follows the upload.
        run.answer("commons/file/upload.json", "{\"code\":1,\"file\":{\"id\":\"audio-9\"}}");
        Application app = RuntimeEnvironment.getApplication();
        // The audio permission is granted and external storage is marked mounted before the screen
        // opens, so the recording steps below run as they would on a device that has both.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = run.logIn();
        Activity publish = run.open(PublishIpBroadcastFragment.buildIntent(main, "100", "5", "100100", "100100"));
        // The tick is tapped before anything is recorded; after half a second of idle, no POST may
        // contain 1228.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        AppRun.idle(500);
        // Passing run.posts() as the message makes a failure print everything that was posted.
        assertFalse(run.posts(), run.posts().contains("1228"));

        View record = publish.findViewById(R.id.record);
        // This guards the reflection in recordingPath, which reads RecordImageButton's own private
        // field.
        assertTrue(record instanceof RecordImageButton);
        View press = record.findViewById(R.id.press_to_record);
        // The first click starts the recording; the second click, after 1.2 seconds of idle, stops
        // it.
        press.performClick();
        // the device's recorder writes the sound to the file the recording was started on
        Files.write(new File(recordingPath(record)).toPath(), new byte[]{1, 2, 3, 4});
        AppRun.idle(1200);
        press.performClick();
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Waiting on the upload's returned id matches the send that carries the uploaded file, not
        // the upload request itself.
        String posts = awaitPost("audio-9");
        assertTrue(posts, posts.contains("1228") && posts.contains(":51") && posts.contains(":52"));
    }

    /** A broadcast message (MessageActionDispatcher's 1228 detail) shows where it played. */
    @Test
    public void aBroadcastsDetailShowsThePlacesItPlayedIn() throws Exception {
        // Both rows of the report are not clickable; "Played" belongs to Hall A and "Waiting" to
        // Gym.
        run.answer("report/business/1228/100100.json", "{\"code\":1,\"table\":{\"title\":\"Broadcast\","
                + "\"columns\":[\"Place\",\"State\"],\"datas\":[{\"clickAble\":false,\"columns\":[\"Hall A\",\"Played\"]},"
                + "{\"clickAble\":false,\"columns\":[\"Gym\",\"Waiting\"]}]}}");
        Activity main = run.logIn();
        IpBroadcastDetailsFragment.launch(main, "100", "100100", "9401");
        // run.next(main) takes the screen that launch started from main, and texts lists what it
        // shows.
        List<String> shown = AppRun.texts(run.next(main));
        assertTrue(shown.toString(), shown.contains("Hall A") && shown.contains("Played") && shown.contains("Waiting"));
    }

    /**
     * Waits for a POST holding the text; a send that follows an upload may take the stand-in's
     * keep-alive round (about ten seconds) to arrive.
     */
    private String awaitPost(String text) throws Exception {
        // One call can return before the send arrives. The loop makes at most two more calls (i =
        // 0 and i = 1), so the method waits through at most three calls in all.
        String posts = run.awaitPost(text);
        for (int i = 0; i < 2 && !posts.contains(text); i++) {
            posts = run.awaitPost(text);
        }
        return posts;
    }

    /**
     * Reads the recorder's output file path by reflection. It first gets the private field
     * recorder of RecordImageButton, then outputPath, which must be declared on the recorder's own
     * runtime class. Renaming either field makes this throw NoSuchFieldException.
     */
    private static String recordingPath(View button) throws Exception {
        Field recorder = RecordImageButton.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        // If recorder is still null here, getClass on the next line throws NullPointerException,
        // so this call must come after the press that starts recording.
        Object audio = recorder.get(button);
        Field path = audio.getClass().getDeclaredField("outputPath");
        path.setAccessible(true);
        return (String) path.get(audio);
    }
}
