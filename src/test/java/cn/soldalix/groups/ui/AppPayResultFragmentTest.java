/*
 * Checks that paying for an app package makes two requests in order. It writes canned replies for
 * order.json and unifiedorder.json under base/pay in a temporary data folder and serves that
 * folder. It then opens the screen from AppPayResultFragment.buildIntent and polls the server's
 * request log. The assertions require the order request to carry the package fields and the
 * pay-parameter request to carry the orderId from the first reply.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;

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

/** Paying for an app package places the order, then asks for the pay parameters of that order. */
@RunWith(RobolectricTestRunner.class)
public class AppPayResultFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void payingPlacesTheOrderAndAsksForItsPayParameters() throws Exception {
        File data = folder.newFolder("data");
        File pay = new File(data, "base/pay");
        pay.mkdirs();
        // orderId 77 from this reply must reappear in the second request, as the last assertion
        // checks.
        write(new File(pay, "order.json"), "{\"code\":1,\"order\":{\"orderId\":77}}");
        write(new File(pay, "unifiedorder.json"), "{\"code\":1,\"wx\":{\"appId\":\"wx1\",\"prepayId\":\"p1\"}}");
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        // The user id matches the userId in the order JSON below.
        UserInfo.getInstance().setUserId("1001");

        String order = "{\"order\":{\"packageId\":5,\"userId\":1001,\"groupId\":7,\"receiverId\":9,\"duration\":12}}";
        Intent intent = AppPayResultFragment.buildIntent(RuntimeEnvironment.getApplication(), order, "");
        // buildIntent decides which activity hosts the fragment, so the class is read from the
        // intent.
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> host = (Class<? extends android.app.Activity>)
                Class.forName(intent.getComponent().getClassName());
        Robolectric.buildActivity(host, intent).setup();

        File log = server.getLogFile();
        long end = System.currentTimeMillis() + 10000;
        // The log may not exist yet, so the loop waits for the file and for the second request,
        // for at most ten seconds.
        while (!(log.exists() && read(log).contains("unifiedorder")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An empty string keeps the assertions below from reading a missing file, and the log text
        // is used as the failure message.
        String sent = log.exists() ? read(log) : "";
        assertTrue(sent, sent.contains("/base/pay/order.json") && sent.contains("packageId"));
        assertTrue(sent, sent.contains("/base/pay/unifiedorder.json") && sent.contains("77"));
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
