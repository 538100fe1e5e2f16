/*
 * Tests the app's start and its session handling: the logged order of setup steps, which page the
 * splash opens, the http config overrides, and how a logout event or an error event ends the
 * session. The listed packages run on Robolectric's clock, so each test moves time itself to step
 * past the throttles. setUp advances one second and routes the login path to LoginPage before any
 * test runs.
 */
package im.maka.wenzy.base;

import static im.maka.wenzy.AppTestSupport.awaitSetup;
import static im.maka.wenzy.AppTestSupport.login;
import static im.maka.wenzy.AppTestSupport.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.webkit.CookieManager;

import com.maka.core.MakaBus;
import com.maka.core.constants.AppConstants;
import com.maka.user.bus.LogoutBus;
import com.maka.user.data.user.DefaultUserRepo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import im.maka.wenzy.activity.MainActivity;
import im.maka.wenzy.activity.SplashActivity;
import im.maka.wenzy.base.utils.http.ErrorEvent;
import im.maka.wenzy.base.utils.rx.RxBus;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The throttles read System.currentTimeMillis; instrumenting their packages puts them on
 * Robolectric's clock, which only the tests move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"im.maka.wenzy.base", "com.common.base.utils"})
public class AppStartTest {

    /** Stands for the login page, which lives outside this code. */
    public static class LoginPage extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        awaitSetup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // Robolectric's clock starts near 0
        route("/login/loginActivity", LoginPage.class);
    }

    private Intent nextStarted() {
        // Idling first runs any navigation posted to the main looper. getNextStartedActivity also
        // removes the intent it returns, so each call sees the next start, or null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startRunsSetupInOrderAndOpensTheLauncher() {
        // Only the three start-up tags are kept, and each message is cut at its first colon, so
        // the steps compare by name.
        List<String> steps = ShadowLog.getLogs().stream()
                .filter(log -> log.tag.equals(MakaApplicationLike.TAG) || log.tag.equals("AppCore") || log.tag.equals("Bootstrap"))
                .map(log -> log.msg.split(":")[0]).collect(Collectors.toList());
        // This list fixes the order of the start-up steps; adding, dropping or reordering one
        // changes it.
        assertEquals(List.of("onActivityCreate", "init", "attach im.maka.dorronex", "routes loaded"), steps);
        assertNotNull(RxJavaPlugins.getErrorHandler());
        assertTrue(MakaApplicationLike.getAppComponent().getContext() instanceof SampleApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // With no user logged in, the splash goes to the login route.
        assertEquals(LoginPage.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void httpConfigShipsSettingsThatARunOverrides() {
        // The shipped config is in effect, and applying it showed no toast.
        assertEquals("https://www.app.example/", AppConstants.config.get().webBaseUrl);
        assertNull(ShadowToast.getLatestToast());
        // http_config.* system properties override the shipped values while initHttpConfig runs.
        // The test env also shows a toast.
        System.setProperty("http_config.env", "test");
        System.setProperty("http_config.logUrl", "http://localhost:1/log");
        try {
            new MakaApplicationLike().initHttpConfig();
        } finally {
            System.clearProperty("http_config.env");
            System.clearProperty("http_config.logUrl");
        }
        assertEquals("当前测试环境", ShadowToast.getTextOfLatestToast());
        assertEquals("http://localhost:1/log", AppConstants.config.get().logUrl);
        // Running it again with no properties restores the shipped config for the other tests.
        new MakaApplicationLike().initHttpConfig();
    }

    @Test
    public void logoutBusClearsTheSessionThenRoutesByDelay() throws Exception {
        login("u1", "t1", null);
        // The cookie lets the test check that logging out also clears WebView cookies.
        CookieManager.getInstance().setCookie("https://www.app.example/", "sid=1");
        // A delay of 0 with the default type goes straight to the login route, then clears the
        // user.
        MakaBus.Companion.getInstance().post(new LogoutBus(0L));
        assertEquals(LoginPage.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(DefaultUserRepo.getInstance().isLogin());
        assertNull(CookieManager.getInstance().getCookie("https://www.app.example/"));

        MakaBus.Companion.getInstance().post(new LogoutBus(0L)); // a fast repeat is dropped
        // Inside the throttle window, nothing starts.
        assertNull(nextStarted());

        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // 600 ms after the last logout, the throttle lets this one through. RESTART opens the
        // splash in a new task with the delay as an extra, then kills the process, which
        // ShadowProcess only records.
        MakaBus.Companion.getInstance().post(new LogoutBus(1500L, LogoutBus.TYPE.RESTART));
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(1500L, splash.getLongExtra("delay", 0));
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void errorEventLogsOutOnlyWhenLoggedInAtMostOncePer500Ms() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        RxBus.getInstance().post(new ErrorEvent(new Exception("401"))); // logged out: ignored
        assertNull(ShadowToast.getLatestToast());

        // Logged in, a 401 ErrorEvent logs the user out and shows the expiry toast.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        login("u1", "t1", null);
        RxBus.getInstance().post(new ErrorEvent(new Exception("401")));
        assertFalse(DefaultUserRepo.getInstance().isLogin());
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // 499 ms after the last handled event is inside the 500 ms window, so this event is
        // dropped and the fresh login survives.
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        login("u1", "t1", null);
        RxBus.getInstance().post(new ErrorEvent(new Exception("401")));
        assertTrue(DefaultUserRepo.getInstance().isLogin());

        // Another 600 ms reopens the window. Posting from another thread still logs out, but shows
        // no toast.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        ShadowToast.reset();
        Thread poster = new Thread(() -> RxBus.getInstance().post(new ErrorEvent(new Exception("401"))));
        poster.start();
        poster.join();
        assertFalse(DefaultUserRepo.getInstance().isLogin());
        assertNull(ShadowToast.getLatestToast()); // no toast off the main thread
    }

    @Test
    public void splashWaitsItsDelayUnlessLeftFirst() {
        // delay is read as a long number of milliseconds.
        Intent withDelay = new Intent(app, SplashActivity.class).putExtra("delay", 1500L);
        Robolectric.buildActivity(SplashActivity.class, withDelay).setup();
        // After 1400 of the 1500 ms nothing has started. The next 100 ms reaches the delay, and
        // the splash goes to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginPage.class.getName(), nextStarted().getComponent().getClassName());

        // Destroyed before its delay ends, the splash starts nothing, even 2 seconds later.
        Robolectric.buildActivity(SplashActivity.class, withDelay).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        login("u1", "t1", null);
        // With no delay extra and a user logged in, the splash opens MainActivity as soon as the
        // looper idles.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
