/*
 * Robolectric tests for MainActivity. They cover which pages its pager holds for a logged-in or
 * logged-out user, how every way of picking a tab settles, how a TrackEvent becomes a WebView URL,
 * the double-back exit, and the WebView's user agent and bridge. Each test logs in through the
 * shared preferences before building the activity, because the activity reads the user when it is
 * created.
 */
package im.maka.wenzy.activity;

import static im.maka.wenzy.AppTestSupport.awaitSetup;
import static im.maka.wenzy.AppTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.security.Permission;
import java.util.Map;

import im.maka.wenzy.base.view.LockableViewPager;
import im.maka.wenzy.base.webview.JsInterface;
import im.maka.wenzy.bean.model.TrackEvent;
import im.maka.wenzy.fragment.XiezuoFragment;
import im.maka.wenzy.vm.MainViewModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test waits for the app's background start and binds ARouter to this test's
        // Application before any activity is built.
        awaitSetup();
    }

    /**
     * setup() drives create, start, postCreate, resume and visible, so the returned activity is
     * already on screen.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void tabsFollowTheUserGateIntentsAndPageSelection() {
        login("u1", "t1", null);
        // isReg must reach the first page's arguments. tabPosition 3 is past the single page, yet
        // the pager must still end on page 0.
        ActivityController<MainActivity> controller = start(main().putExtra("isReg", true).putExtra("tabPosition", 3));
        MainActivity activity = controller.get();
        // Idling the main looper commits pending fragment transactions before the fragments are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        LockableViewPager pager = activity.getBinding().viewPager;
        assertEquals(1, pager.getAdapter().getCount());
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof XiezuoFragment);
        assertTrue(page.requireArguments().getBoolean("isReg"));
        TextView tab = (TextView) activity.getBinding().tabContainer.getChildAt(0);
        assertTrue(tab.isSelected());
        // A selected tab is marked twice: isSelected is true and its typeface is bold.
        assertEquals(Typeface.DEFAULT_BOLD, tab.getTypeface());

        // One page: every position lands on page 0, whichever path asks for it.
        tab.performClick();
        // -1 and 2 send a negative and an out-of-range position through the view model's
        // selection.
        activity.getPageSelection().setValue(new MainViewModel.TabSelection(-1));
        activity.getPageSelection().setValue(new MainViewModel.TabSelection(2));
        // newIntent and a result for request code 7 carry tabPosition by the two remaining routes;
        // all four must leave page 0 selected.
        controller.newIntent(main().putExtra("tabPosition", 1));
        shadowOf(activity).callOnActivityResult(7, 0, new Intent().putExtra("tabPosition", 2));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tab.isSelected());

        login("", "", null); // logged out: the pager stays without an adapter, and no bridge is set up
        MainActivity out = start(main().putExtra("tabPosition", 1)).get();
        assertNull(out.getBinding().viewPager.getAdapter());
        assertNull(shadowOf(out.getBinding().wb).getJavascriptInterface("androidApi"));
    }

    @Test
    public void trackEventLoadsItsUrlWithTypeAndData() throws Exception {
        login("u1", "t1", null);
        MainActivity activity = start(main()).get();
        WebView wb = activity.getBinding().wb;
        // The data map is sent as JSON and then URL-encoded, so {"a":"b c"} becomes
        // %7B%22a%22%3A%22b+c%22%7D, with URLEncoder turning the space into +.
        activity.getTrackEvent().setValue(new TrackEvent("https://t.example/track", "click", Map.of("a", "b c")));
        assertEquals("https://t.example/track?type=click&data=" + URLEncoder.encode("{\"a\":\"b c\"}", "utf-8"),
                shadowOf(wb).getLastLoadedUrl());
        // A null type is sent as none, and null data as an empty object, which encodes to %7B%7D.
        activity.getTrackEvent().setValue(new TrackEvent("https://t.example/t2", null, null));
        assertEquals("https://t.example/t2?type=none&data=%7B%7D", shadowOf(wb).getLastLoadedUrl());
        // An empty URL loads nothing, so the last loaded URL is still the one from the event
        // before.
        activity.getTrackEvent().setValue(new TrackEvent("", "click", null));
        assertEquals("https://t.example/t2?type=none&data=%7B%7D", shadowOf(wb).getLastLoadedUrl());
    }

    @Test
    public void backTwiceWithin3SecondsExitsOnceShowsTheTip() throws Exception {
        login("u1", "t1", null);
        MainActivity activity = start(main()).get();
        // A first back press only shows the tip.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 3.1 s is past the 3 s window, so the next press counts as a first press again: the tip
        // shows a second time and nothing finishes.
        Thread.sleep(3100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // exitProcess(0) would end the test JVM: the exit is refused and seen here instead.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only the exit is intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A press inside the window finishes the activity and then calls exit(0). The manager
            // turns that exit into the exception caught below, and the finishing flag checked
            // after the block shows the finish came first.
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally stops a failed assertion from leaving exits blocked
            // for later tests.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewCarriesTheAppInItsUserAgentAndTheBridge() {
        login("u1", "t1", null);
        WebView wb = start(main()).get().getBinding().wb;
        String agent = wb.getSettings().getUserAgentString();
        // The app's tag is appended to the WebView's default agent: it ends the string, and its
        // first and last index being equal means it appears only once.
        assertTrue(agent, agent.endsWith(" MAKA_Android/1.0.0"));
        assertEquals(agent.indexOf("MAKA_Android"), agent.lastIndexOf("MAKA_Android"));
        assertTrue(shadowOf(wb).getJavascriptInterface("androidApi") instanceof JsInterface);
    }
}
