/*
 * Tests the push receiver and the log reporter against a local HTTP server that captures each
 * posted body. setUp starts the server on a free port and points the log URL at it through
 * initHttpConfig. It also registers a launcher receiver for badge-count broadcasts, so badge
 * updates have a target. tearDown stops the server and restores the shipped config. Tests read
 * posts from a blocking queue because reports are sent off the main thread.
 */
package im.maka.wenzy.activity;

import static im.maka.wenzy.AppTestSupport.awaitSetup;
import static im.maka.wenzy.AppTestSupport.login;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.common.base.LogContext;
import com.common.base.LogReporter;
import com.common.base.MakaLogEventBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.jpush.android.service.JPushMessageReceiver;
import im.maka.wenzy.base.MakaApplicationLike;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the server's handler thread and drained by the test thread; poll can wait on it
     * for the next post.
     */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private HttpServer logServer;

    @Before
    public void setUp() throws Exception {
        awaitSetup();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        logServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        logServer.createContext("/log", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        logServer.start();
        pointLogUrlAt(logServer.getAddress().getPort());
        // A launcher that takes badge counts the default way.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    @After
    public void tearDown() {
        logServer.stop(0);
        // Running initHttpConfig with no overriding properties set puts the shipped log URL back
        // for later tests.
        new MakaApplicationLike().initHttpConfig();
    }

    private static void pointLogUrlAt(int port) {
        // The property only matters while initHttpConfig runs, so it is cleared right after; the
        // URL stays in the app's config.
        System.setProperty("http_config.logUrl", "http://localhost:" + port + "/log");
        new MakaApplicationLike().initHttpConfig();
        System.clearProperty("http_config.logUrl");
    }

    private JsonObject nextPost() throws InterruptedException {
        // Waits up to 10 seconds for the background send. A null body means nothing was posted,
        // and the test fails.
        String body = posted.poll(10, SECONDS);
        assertNotNull(body);
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to its receivers before the test checks
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportedEventReachesTheLogEndpointWithTheBaseInfo() throws Exception {
        login("u7", "t7", null);
        MakaLogEventBean event = new MakaLogEventBean();
        event.setEvent_type("view");
        event.setObject_type("work");
        event.setPage_type("editor");
        // report returns before the POST is made; nextPost waits for it to arrive at the server.
        LogReporter.INSTANCE.report(event);
        JsonObject post = nextPost();
        JsonObject sent = post.getAsJsonObject("event");
        JsonObject base = post.getAsJsonObject("base");
        assertEquals("view", sent.get("event_type").getAsString());
        assertEquals("work", sent.get("object_type").getAsString());
        // event_time is stamped by the reporter, so the test only checks that it is set.
        assertTrue(sent.get("event_time").getAsLong() > 0);
        assertEquals("u7", base.get("uid").getAsString());
        assertEquals("true", base.get("is_login").getAsString());
        assertEquals("1.0.0", base.get("app_version").getAsString());
        assertEquals("official", base.get("channel_id").getAsString());
        // Reporting also records the event's object_type in the shared LogContext.
        assertEquals("work", LogContext.holder.getInstance().get("object_type"));

        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // next send fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointLogUrlAt(closedPort);
        LogReporter.INSTANCE.report(event);
        awaitSetup(); // the report has run on the same background thread
        // A failed send is logged under the LogReporter tag with a message starting with "not
        // sent", instead of being thrown.
        assertTrue(ShadowLog.getLogsForTag("LogReporter").get(0).msg.startsWith("not sent"));
    }

    @Test
    public void messageAndOpenedNotificationClearTheBadgeAndReportTheClick() throws Exception {
        // Seeds the context that the click report copies into object_id and page_id.
        LogContext.holder.getInstance().put("object_type", "work");
        LogContext.holder.getInstance().put("page_type", "editor");
        for (String action : new String[]{JPushMessageReceiver.ACTION_MESSAGE, JPushMessageReceiver.ACTION_NOTIFICATION_OPENED}) {
            // Read at the top of each pass, so each click is checked against the context as it
            // stands just before that broadcast.
            String objectType = LogContext.holder.getInstance().get("object_type");
            String pageType = LogContext.holder.getInstance().get("page_type");
            // Clearing first ensures the badge intent found below came from this action.
            shadowOf(app).clearBroadcastIntents();
            broadcast(new Intent(action));
            Intent badge = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
            // badge_count 0 clears the badge. The -1 default makes a missing extra fail the check.
            assertEquals(0, badge.getIntExtra("badge_count", -1));
            JsonObject click = nextPost().getAsJsonObject("event");
            assertEquals("click", click.get("event_type").getAsString());
            assertEquals("open_app_from_noti", click.get("object_type").getAsString());
            assertEquals("open_app_from_noti", click.get("page_type").getAsString());
            assertEquals(objectType, click.get("object_id").getAsString());
            assertEquals(pageType, click.get("page_id").getAsString());
        }
    }

    @Test
    public void registerAnnouncesItselfAndAMultiActionClickNeedsExtras() {
        broadcast(new Intent(JPushMessageReceiver.ACTION_REGISTERED).putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, "r1"));
        // A registration is announced by a broadcast with its own action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.jiguang.demo.register".equals(i.getAction())));

        broadcast(new Intent(JPushMessageReceiver.ACTION_NOTIFICATION_ACTION_CLICKED).putExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", "my_extra1"));
        // sendBroadcast only queues delivery. The NullPointerException from a click without the
        // extra appears once idle runs the receiver.
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION_NOTIFICATION_ACTION_CLICKED));
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }
}
