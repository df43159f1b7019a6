/*
 * Checks how RetrofitEngineProxy delivers one HTTP reply to two listeners. A local HttpServer
 * answers every path with whatever status and body the current test has set. call() builds the API
 * against it, enqueues a single request, and idles the main looper until the second listener
 * fires. It then asserts that both listeners received the same Response object, in
 * manager-then-screen order, carrying the original request id. Each test then inspects that shared
 * Response for success, a server error code, an HTTP error or an unparsable body.
 */
package cn.soldalix.groups.http.concrete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import cn.soldalix.groups.logic.api.VideoMeetingServer;
import cn.soldalix.groups.logic.transport.data.UserSigResp;
import cn.soldalix.groups.logic.transport.http.base.HttpErrorCode;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A call made through the engine reaches the manager's listener and then the screen's with one
 * Response: the parsed envelope on success, the server's error code, or no data and a failure
 * code for an HTTP error or a body that is not JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitEngineProxyTest {

    private HttpServer server;
    /**
     * Read by the server's handler thread on each request; call() sets it before enqueueing.
     */
    private int status;
    private String body;
    /**
     * Records listener order; the shared Response is kept in first and second.
     */
    private final List<String> order = new ArrayList<>();
    private Response first;
    private Response second;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and the "/" context matches every path, so the test does not
        // depend on the URL the API builds.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length passed is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void call(int status, String body) throws Exception {
        this.status = status;
        this.body = body;
        RetrofitEngineProxy engine = new RetrofitEngineProxy();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        VideoMeetingServer api = engine.createHttpServer(base,
                Collections.singletonMap("tokenId", "t1"), VideoMeetingServer.class);
        // The id is checked below to come back unchanged on the Response.
        Request request = new Request(4711);
        engine.enqueue(api.getTrtcToken("g1"), RuntimeEnvironment.getApplication(), request,
                r -> { order.add("manager"); first = r; },
                r -> { order.add("screen"); second = r; });
        long end = System.currentTimeMillis() + 10000;
        // Stops as soon as the second listener has run, or after ten seconds; the assertion that
        // follows reports a timeout.
        while (second == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no response delivered", second);
        // assertSame requires one shared object, not two equal copies.
        assertSame(first, second);
        assertEquals(4711, second.getRequestInfo().getRequestId());
        assertEquals("[manager, screen]", order.toString());
    }

    @Test
    public void successIsParsedIntoTheEnvelope() throws Exception {
        // Code 1 with a nested userSig object is parsed into UserSigResp, and the envelope's code
        // also becomes the business code.
        call(200, "{\"code\":1,\"msg\":\"ok\",\"userSig\":{\"userSig\":\"sig\",\"appId\":7}}");
        assertEquals(HttpErrorCode.SUCCESS, second.getCode());
        UserSigResp resp = (UserSigResp) second.getData();
        assertEquals(1, resp.getCode());
        assertEquals(1, second.getBusinessCode());
        assertEquals("sig", resp.userSig.userSig);
        assertEquals(7, resp.userSig.appId);
    }

    @Test
    public void serverErrorCodeReachesTheScreen() throws Exception {
        // A non-success code in a well-formed body is still parsed into data, and its code and
        // message reach the screen unchanged.
        call(200, "{\"code\":17,\"msg\":\"token expired\"}");
        UserSigResp resp = (UserSigResp) second.getData();
        assertEquals(17, resp.getCode());
        assertEquals("token expired", resp.getMessage());
        assertEquals(17, second.getBusinessCode());
    }

    @Test
    public void httpErrorGivesNoData() throws Exception {
        // A 500 status yields no data and ACTION_FAILED, whatever the body holds.
        call(500, "{}");
        assertNull(second.getData());
        assertEquals(HttpErrorCode.ACTION_FAILED, second.getCode());
    }

    @Test
    public void brokenBodyGivesNoData() throws Exception {
        // A truncated, invalid JSON body also yields no data, and the business code stays 0.
        call(200, "{code:1, \"userSig\":");
        assertNull(second.getData());
        assertEquals(HttpErrorCode.ACTION_FAILED, second.getCode());
        assertEquals(0, second.getBusinessCode());
    }
}
