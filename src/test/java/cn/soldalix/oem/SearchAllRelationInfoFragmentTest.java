/*
 * Runs the search screen against a local server. The test writes the server's canned answer into a
 * temporary folder, points ServerUrls at the started server, sets a user, opens NormalActivity
 * with the search fragment's intent and types a keyword. It then runs the main looper until the
 * wrapped list adapter fills, and checks the message row and the RecyclerView in the list header.
 * The server is kept in a field so the @After method can stop it whatever the result.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSearchFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Server;

/**
 * Searching everything in a group: typing a keyword asks the server, the members found show
 * under their section above the messages found, and the messages fill the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAllRelationInfoFragmentTest {

    /**
     * Gives each run a fresh folder for the server's files; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    @After
    public void stopServer() {
        // Null when the test fails before Server.start returns, so only a server that was started
        // is stopped.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void typingAKeywordShowsTheMembersAndMessagesFound() throws Exception {
        File data = folder.newFolder("data");
        File answer = new File(data, "rest/message/search/all.json");
        // mkdirs creates rest/message/search first, because Files.write does not create missing
        // parent folders.
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"code\":1,\"hasMoreUser\":0,\"hasMoreMsg\":0,"
                + "\"relations\":[{\"userId\":\"u2\",\"name\":\"Li Lei\",\"mobile\":\"13800000000\"}],"
                + "\"messages\":[{\"msgId\":\"55\",\"title\":\"Sports day\",\"content\":\"Bring your shoes\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The app's requests go to the base URL the started server reports, so setBaseUrl must
        // follow start and come before the activity is built.
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        BaseSearchFragment.SearchArguments arguments = new BaseSearchFragment.SearchArguments("g1", "10086", "2", "Class 1");
        Activity activity = Robolectric.buildActivity(NormalActivity.class,
                SearchAllRelationInfoFragment.createIntent(RuntimeEnvironment.getApplication(), arguments))
                .setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("Sports");

        ListView list = (ListView) ((MGSwipeRefreshListView) activity.findViewById(R.id.pull_list)).getRefreshableView();
        // A header was added to the ListView, so its adapter is a HeaderViewListAdapter;
        // unwrapping it gives the count of messages alone, without the header row.
        ListAdapter found = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Polls for at most 10 seconds. Work posted to the main looper runs only when idle() is
        // called, so the loop idles it and sleeps 50 ms until a row appears.
        long end = System.currentTimeMillis() + 10000;
        while (found.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // the list shows the message found, under the header of members and apps
        assertEquals(1, found.getCount());
        assertEquals("Sports day", ((Message) found.getItem(0)).getTitle());
        // the header (position 0) lists the members' section, the member, and the messages' section
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals(3, ((RecyclerView) header.getChildAt(0)).getAdapter().getItemCount());
    }
}
