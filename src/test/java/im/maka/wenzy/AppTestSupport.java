/*
 * Shared helpers for the Robolectric tests. awaitSetup blocks until the app's background executor
 * reaches a marker task, then points ARouter's static context at the current Application. login
 * writes a session into the "user" preferences. route registers an activity under an ARouter path.
 * Tests call awaitSetup first, then login and route, and only then build activities, because pages
 * read the user and the routes when they are created.
 */
package im.maka.wenzy;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import im.maka.wenzy.base.utils.ThreadUtil;

/**
 * What tests share: waiting for the app's background setup, a login as the login page stores it,
 * and routes to pages that live outside this code.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Waits until the setup that the app's start runs off the main thread is done. Robolectric
     * gives each test a new Application, while ARouter, started once per class loader, would keep
     * navigating from the first one: it is pointed at this test's, as in a fresh process.
     */
    public static void awaitSetup() throws Exception {
        // The countdown is queued behind the tasks the start already gave ThreadUtil, so the latch
        // opens once they have run. The 30-second bound makes a stuck setup fail the test instead
        // of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtil.execute(done::countDown);
        assertTrue(done.await(30, SECONDS));
        // mContext is a static field, which is why null is passed as the instance to set().
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Running the main looper lets anything the setup posted there finish before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The session is stored as JSON under login_user, and a null phone leaves out the auths block.
     * commit() writes synchronously, so a page built right after reads this user. Empty uid and
     * token are how tests log out.
     */
    public static void login(String uid, String token, String phone) {
        String phoneAuth = phone == null ? "" : ",\"auths\":{\"phone\":{\"loginid\":\"" + phone + "\"}}";
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("login_user", "{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\"" + phoneAuth + "}")
                .commit();
    }

    /** Lets ARouter open a path whose page lives outside this code with a test's stand-in page. */
    public static void route(String path, Class<? extends Activity> page) {
        // The group is the first path segment: "/login/loginActivity" splits into "", "login",
        // "loginActivity", so the group is "login".
        String group = path.split("/")[1];
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(path,
                RouteMeta.build(RouteType.ACTIVITY, page, path, group, -1, Integer.MIN_VALUE)));
    }
}
