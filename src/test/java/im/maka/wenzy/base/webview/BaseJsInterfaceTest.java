/*
 * Tests the JsInterface that MainActivity registers on its WebView as "androidApi" by sending
 * APP_INVOKE JSON to it the way the page does. Each test logs a user in, builds MainActivity and
 * takes the bridge from the shadow WebView. Each command is then read back from the last script
 * the bridge evaluated, which has the form window.<jsCbFnName>(<json>). Work the bridge posts runs
 * only when the main looper is idled, so every command is followed by an idle before its answer is
 * read. Permission commands show a dialog first, and authorize() clicks through it and fakes the
 * system's result.
 */
package im.maka.wenzy.base.webview;

import static im.maka.wenzy.AppTestSupport.awaitSetup;
import static im.maka.wenzy.AppTestSupport.login;
import static im.maka.wenzy.AppTestSupport.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.common.webview.JsPara;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.maka.core.EventBus;
import com.maka.user.data.user.DefaultUserRepo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import im.maka.wenzy.activity.MainActivity;
import im.maka.wenzy.base.MakaApplicationLike;
import im.maka.wenzy.bean.model.ImageBean;
import im.maka.wenzy.bean.model.WorkResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The base commands, sent as the page sends them: APP_INVOKE on window.androidApi of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseJsInterfaceTest {

    /**
     * An empty activity that is routed to the login path, so a logout can be seen as a started
     * activity with this class name.
     */
    public static class LoginPage extends Activity {
    }

    /**
     * Robolectric's application, also used to read started activities and to grant permissions
     * through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView wb;
    private JsInterface bridge;

    @Before
    public void setUp() throws Exception {
        awaitSetup();
        route("/login/loginActivity", LoginPage.class);
        login("u1", "t1", null);
        // setup() runs the activity through create, start and resume, so the WebView and its
        // interface exist before the bridge is looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        wb = activity.getBinding().wb;
        // The bridge is looked up by the name the page calls, so tests drive the same object the
        // page would reach.
        bridge = (JsInterface) shadowOf(wb).getJavascriptInterface("androidApi");
    }

    /** Sends a command and returns what the bridge evaluated in the page last. */
    private String call(String type, String params) {
        // params is spliced in as raw text, so callers must pass valid JSON. The callback name is
        // always "cb", so every answer reads window.cb(...).
        bridge.APP_INVOKE("{\"type\":\"" + type + "\",\"jsCbFnName\":\"cb\",\"params\":" + params + "}");
        // Without this idle, work the bridge posts to the main thread would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        // A command that evaluates nothing leaves the previous script in place, so this can return
        // an earlier answer.
        return shadowOf(wb).getLastEvaluatedJavascript();
    }

    /** After the explanation the user taps 授权, then answers the system's permission request. */
    private void authorize(int result) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the click's handler issue the permission request before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only a granted result changes the shadow application's permission state, and later
        // status queries read that state.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Sends the result under the key that Activity uses for requestPermissions, so the
        // activity's registered callback receives it. The results array has one entry, so it fits
        // a request for one permission.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unknownCommandsReachTheHostAndMalformedOnesAreDropped() {
        List<String> host = new ArrayList<>();
        // A separate bridge over a recording host, so the test can see which commands the base
        // handles itself and which it forwards.
        JsInterface own = new JsInterface(new JsInterfaceImp() {
            public ArrayList<ImageBean> getPhotoListNew(int start, int limit, String album) { return null; }
            public void getWorkDetail(Function1<? super WorkResult, Unit> block) { }
            public WebView getWebView() { return wb; }
            public void appInvoke(JsPara jsPara) { host.add(jsPara.getType() + " " + jsPara.getJsCbFnName() + " " + jsPara.getParams()); }
            public LifecycleCoroutineScope getScope() { return LifecycleOwnerKt.getLifecycleScope(activity); }
            public void setStatusBarFullScreen() { host.add("fullScreen"); }
            public void configTitleBar(boolean visibility, String params) { }
            public FragmentActivity getContext() { return activity; }
            public void activityResult(int requestCode, int resultCode, Intent data) { }
        });
        // MKCamera is not a base command, so it reaches appInvoke with its params as JSON text.
        own.APP_INVOKE("{\"type\":\"MKCamera\",\"jsCbFnName\":\"cb\",\"params\":{\"a\":1}}");
        own.APP_INVOKE("{\"type\":\"MKAppVersion\",\"jsCbFnName\":\"cb\"}");
        // Truncated JSON: the expected list shows that it never reaches the host, and the call
        // must not throw.
        own.APP_INVOKE("{\"type\":");
        shadowOf(Looper.getMainLooper()).idle();
        own.setStatusBarFullScreen();
        // The version command and the malformed one are absent here: the first is answered by the
        // base, the second is dropped.
        assertEquals(List.of("MKCamera cb {\"a\":1}", "fullScreen"), host);
        // The version answer lands on wb because the recording host returns wb as its WebView.
        assertEquals("window.cb({\"version\":\"1.0.0\"})", shadowOf(wb).getLastEvaluatedJavascript());
    }

    @Test
    public void albumAuthAnswersFromTheStoragePermission() {
        // The storage permission has not been granted yet, so the status is "0".
        assertEquals("window.cb({\"authorized\":\"0\"})", call("MKAlbumAuthStatus", "{}"));
        call("MKAlbumAuthSetting", "{}");
        authorize(PackageManager.PERMISSION_DENIED);
        assertEquals("window.cb({\"authorized\":\"0\"})", shadowOf(wb).getLastEvaluatedJavascript());
        Intent settings = shadowOf(app).getNextStartedActivity();
        // After a denial the bridge answers "0" and opens the app's details settings for the
        // package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:im.maka.dorronex", settings.getDataString());

        call("MKAlbumAuthSetting", "{}");
        // The second request is granted, so both the request's answer and a later status query
        // give "1".
        authorize(PackageManager.PERMISSION_GRANTED);
        assertEquals("window.cb({\"authorized\":\"1\"})", shadowOf(wb).getLastEvaluatedJavascript());
        assertEquals("window.cb({\"authorized\":\"1\"})", call("MKAlbumAuthStatus", "{}"));
    }

    @Test
    public void userInfoTypeCheckVersionChannelAndHeader() {
        assertEquals("window.cb({\"uid\":\"u1\",\"token\":\"t1\"})", call("MKUserInfo", "{}"));
        // The debug uid and token replace the logged-in ones in MKUserInfo.
        bridge.setDebug(true, "du", "dt");
        assertEquals("window.cb({\"uid\":\"du\",\"token\":\"dt\"})", call("MKUserInfo", "{}"));

        // A known type gives "1".
        assertEquals("window.cb({\"enable\":\"1\"})", call("MKTypeCheck", "{\"check_type\":\"MKRouter\"}"));
        // An unknown non-empty type gives "0" even though the scheme is known.
        assertEquals("window.cb({\"enable\":\"0\"})", call("MKTypeCheck", "{\"check_type\":\"MKNone\",\"check_scheme\":\"makacommand\"}"));
        // An empty check_type gives "1" with the makacommand scheme.
        assertEquals("window.cb({\"enable\":\"1\"})", call("MKTypeCheck", "{\"check_type\":\"\",\"check_scheme\":\"makacommand\"}"));
        // With the check_type key absent, an http scheme gives "0".
        assertEquals("window.cb({\"enable\":\"0\"})", call("MKTypeCheck", "{\"check_scheme\":\"http\"}"));

        assertEquals("window.cb({\"version\":\"1.0.0\"})", call("MKAppVersion", "{}"));
        assertEquals("official", bridge.channel());
        // The header still carries u1 and t1 after setDebug, so the debug override does not reach
        // it.
        JsonObject header = JsonParser.parseString(bridge.getHeader()).getAsJsonObject();
        assertTrue(header.get("User-Agent").getAsString().endsWith(" MAKA_Android/1.0.0"));
        assertEquals("u1", header.get("uid").getAsString());
        assertEquals("t1", header.get("token").getAsString());
    }

    @Test
    public void logReportsThePageEventAndBaseInfoNamesWhereItCameFromAndA401LogsOut() throws Exception {
        // The handler adds request bodies from the server's thread, and the test takes them with a
        // bounded wait.
        BlockingQueue<String> posted = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 401 with no response body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http_config.logUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/log");
        try {
            // The test depends on this rebuilt HTTP config picking up the log URL just set in the
            // property.
            new MakaApplicationLike().initHttpConfig();
            call("MKLog", "{\"event\":\"click\",\"param\":{\"object_type\":\"btn\",\"object_id\":\"b1\",\"page_type\":\"home\",\"page_id\":\"h1\"}}");
            // If nothing is posted within 10 seconds, poll gives null and the parse fails the
            // test.
            JsonObject body = JsonParser.parseString(posted.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
            assertEquals("u1", body.getAsJsonObject("base").get("uid").getAsString());
            assertEquals("click", body.getAsJsonObject("event").get("event_type").getAsString());
            assertEquals("btn", body.getAsJsonObject("event").get("object_type").getAsString());
            // The endpoint's 401 ends the session, with the toast on the main thread.
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
            assertFalse(DefaultUserRepo.getInstance().isLogin());
        } finally {
            server.stop(0);
            System.clearProperty("http_config.logUrl");
            // Rebuilding again after the property is cleared leaves later code on the default
            // configuration.
            new MakaApplicationLike().initHttpConfig();
        }
        // This runs after the 401 logout and still expects a ref answer.
        String answer = call("MKLogBaseInfo", "{}");
        // Strips "window.cb(" and the closing parenthesis to leave the JSON argument.
        JsonObject ref = JsonParser.parseString(answer.substring("window.cb(".length(), answer.length() - 1)).getAsJsonObject().getAsJsonObject("ref");
        // The ref holds the page and object of the last logged event, and the instance ids and
        // event id are empty strings. The check compares the serialized text, so key order matters
        // too.
        assertEquals("{\"ref_page_type\":\"home\",\"ref_page_id\":\"h1\",\"ref_page_inst_id\":\"\",\"ref_object_type\":\"btn\",\"ref_object_id\":\"b1\",\"ref_object_inst_id\":\"\",\"ref_event_id\":\"\"}", ref.toString());
    }

    @Test
    public void appCommands() throws Exception {
        call("MKToast", "{\"message\":\"hi\"}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        call("MKVibrate", "{\"time\":120}");
        // time is given in milliseconds and is passed to the vibrator as is.
        assertEquals(120, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        call("MKVibrate", "{}");
        // Without time, the vibration lasts 50 ms.
        assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        // Notifications are enabled in the shadow by default, so this gives "1"; the next line
        // turns them off to get "0".
        assertEquals("window.cb({\"enable\":\"1\"})", call("MKUserAPPPermission", "{}"));
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("window.cb({\"enable\":\"0\"})", call("MKUserAPPPermission", "{}"));
        call("MKUserWakeOpenNotiPermission", "{}");
        // Opening notification settings names the app's package in the extra.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("im.maka.dorronex", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        List<String> bus = new ArrayList<>();
        // Collects every String posted on the bus; MKReloadWorkList posts its own type name.
        EventBus.Companion.getInstance().observe(String.class).subscribe(bus::add);
        call("MKReloadWorkList", "{}");
        assertEquals(List.of("MKReloadWorkList"), bus);

        Thread.sleep(600); // past the fast-repeat window of an earlier logout
        // The logout answers with an empty callback, starts the routed login page and clears the
        // user.
        assertEquals("window.cb()", call("MKLogOut", "{}"));
        assertEquals(LoginPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DefaultUserRepo.getInstance().isLogin());

        // MKBack finishes the activity that hosts the WebView.
        call("MKBack", "{}");
        assertTrue(activity.isFinishing());
        // The first activity is finishing, so a fresh user and a new MainActivity are needed for
        // the next command.
        login("u1", "t1", null);
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((JsInterface) shadowOf(other.getBinding().wb).getJavascriptInterface("androidApi"))
                .APP_INVOKE("{\"type\":\"MKPageClose\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        // Closing the page finishes the activity and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
