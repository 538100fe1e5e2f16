/*
 * Drives PayAttempt, SendSession and RequestFactory directly against a real WechatModule on a
 * Robolectric application context. Every settlement is appended to settled as a string, so asserts
 * check both what settled and how many times. Pay timeouts go through the module's
 * schedulePayTimeout. They fire only when a test advances the main looper's clock, which lets the
 * tests step to exact deadlines.
 */
package bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.dorronex.wechat.WechatModule;
import com.facebook.react.bridge.BridgeReactContext;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import session.SendSession;

/** Rules NativeWechat rests on: one settle per pay attempt and send, its requests, its shared images and their sweep. */
@RunWith(RobolectricTestRunner.class)
public class WechatRulesTest {

    private final List<String> settled = new ArrayList<>();
    private final BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final WechatModule module = new WechatModule(context);

    /**
     * Builds the Kotlin settle callback that a pay attempt takes. It records "name status", so a
     * first attempt settling paid appears as "first paid", and returns Unit.INSTANCE as a Kotlin
     * function must.
     */
    private Function1<String, Unit> settle(String name) {
        return status -> {
            settled.add(name + " " + status);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void payAttemptSettlesOnceAndOnlyItsOwnResumeTimeoutFires() {
        PayAttempt attempt = new PayAttempt((delay, action) -> WechatModule.schedulePayTimeout(module, delay, action));
        attempt.start("p1", "e1", settle("first"));
        // Schedules a 1500 ms resume timeout for the first attempt. What the scheduler returns is
        // stored in cancelAction, which finish must clear.
        attempt.cancelAction = attempt.scheduler.invoke(1500L, new ResumeAction(attempt, attempt.current, 0));
        // Captures the first attempt's current without scheduling it, to be fired after a retry
        // has started.
        ResumeAction stale = new ResumeAction(attempt, attempt.current, 0);
        // Only the first finish counts: settled ends up holding "first paid" and no "first
        // failed".
        attempt.finish("paid");
        attempt.finish("failed");
        assertTrue(attempt.completedIds.contains("p1"));
        assertNull(attempt.cancelAction);
        // The finished attempt's timeout was removed from the handler.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // A retry of the same prepayId is not settled by the earlier attempt's timeout.
        attempt.start("p1", "e2", settle("retry"));
        // Firing the first attempt's action during the retry settles nothing, as the next assert's
        // list shows.
        stale.invoke();
        attempt.cancelAction = attempt.scheduler.invoke(1500L, new ResumeAction(attempt, attempt.current, 0));
        // At 1499 ms the retry's timeout has not run. One more millisecond reaches the 1500 ms
        // deadline, and the timeout settles the retry as unknown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(Arrays.asList("first paid"), settled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("first paid", "retry unknown"), settled);
        assertNull(attempt.current);
        assertFalse(attempt.paused);
    }

    @Test
    public void sendSessionFinishesOnce() throws Exception {
        PreparedRequest request = create("{\"kind\":\"launch\",\"userName\":\"gh_1\"}");
        SendSession session = new SendSession(context, request, new SendCallback(
                com.dorronex.wechat.WechatModuleTest.promise(settled, "send"), module));
        // The first finish rejects with PAGE_CLOSED and the fixed message. The second, a cancel,
        // finds active false and settles nothing.
        session.finish("PAGE_CLOSED", false);
        session.finish(null, true);
        assertFalse(session.active);
        assertEquals(Arrays.asList("send reject [PAGE_CLOSED, 操作未完成]"), settled);
    }

    @Test
    public void requestFactoryBuildsLaunchAndMiniAndRefusesTheRest() throws Exception {
        // A launch request carries the id given to create as its transaction. It shares no file,
        // so its uri stays null.
        PreparedRequest launch = create("{\"kind\":\"launch\",\"userName\":\"gh_1\",\"path\":\"pages/a\"}");
        assertTrue(launch.req instanceof WXLaunchMiniProgram.Req);
        assertEquals("id", launch.req.transaction);
        assertTrue(launch.req.checkArgs());
        assertNull(launch.uri);
        PreparedRequest mini = create("{\"kind\":\"mini\",\"userName\":\"gh_1\",\"webpageUrl\":\"https://a.example\",\"title\":\"t\",\"thumb\":\"iVBORw0K\"}");
        assertTrue(mini.req instanceof SendMessageToWX.Req);
        assertTrue(mini.req.checkArgs());
        char[] longName = new char[65];
        Arrays.fill(longName, 'a');
        for (String input : new String[]{
                "{\"kind\":\"image\",\"image\":\"AAAA\"}", // not png, jpg, webp or gif
                "{\"kind\":\"launch\",\"userName\":\"gh_1\",\"extra\":\"x\"}",
                "{\"kind\":\"launch\",\"userName\":\"" + new String(longName) + "\"}",
                "{\"kind\":\"launch\",\"userName\":\"gh_1\",\"path\":\"a\\nb\"}",
                "{\"kind\":\"mini\",\"userName\":\"gh_1\",\"webpageUrl\":\"https://a.example\",\"thumb\":\"*\"}"}) {
            // fail throws an AssertionError, which the catch below does not take, so an input that
            // create accepts fails the test under its own text.
            try {
                create(input);
                fail(input);
            } catch (IllegalArgumentException e) {
                // The input is the assert's message, so a refusal with another code names the
                // input that caused it.
                assertEquals(input, "INPUT_INVALID", e.getMessage());
            }
        }
    }

    @Test
    public void imageIsSharedFromItsCacheFileWhichTheSweepRemovesOnlyOnceExpired() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        String id = "0123456789abcdef0123456789abcdef";
        // Unlike create, this passes a 32-hex-digit id, which both names the cache file and
        // becomes the request's transaction.
        PreparedRequest image = RequestFactory.create(context, new JSONObject().put("kind", "image").put("image", Base64.encodeToString(png, Base64.NO_WRAP)), id);
        File dir = new File(context.getCacheDir(), "dorronex-wechat"), shared = new File(dir, id + ".png");
        // The decoded base64 is written byte for byte to <id>.png in the dorronex-wechat cache
        // directory.
        assertArrayEquals(png, Files.readAllBytes(shared.toPath()));
        // The shared URI names the file through the files authority, not by its path, and the
        // image object points at that URI.
        assertEquals("content://im.maka.dorronex.wechat.files/wechat/" + shared.getName(), image.uri.toString());
        SendMessageToWX.Req req = (SendMessageToWX.Req) image.req;
        assertEquals(image.uri.toString(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(id, req.transaction);
        assertTrue(req.checkArgs());
        image.release(context);

        // other is not named like a 32-hex-digit id; fresh is named like one but gets the current
        // time below.
        File other = new File(dir, "a.png"), fresh = new File(dir, "fedcba9876543210fedcba9876543210.gif");
        for (File file : new File[]{shared, other, fresh}) {
            file.createNewFile();
            // shared and other get time 0, long past; fresh gets the current time.
            file.setLastModified(file == fresh ? System.currentTimeMillis() : 0);
        }
        // Constructing another module runs the sweep. It deletes only the id-named file that has
        // expired, keeping other for its name and fresh for its age.
        new WechatModule(context);
        assertFalse(shared.exists());
        assertTrue(other.exists() && fresh.exists());
    }

    private PreparedRequest create(String input) throws Exception {
        return RequestFactory.create(context, new JSONObject(input), "id");
    }
}
