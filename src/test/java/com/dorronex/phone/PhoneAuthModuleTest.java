/*
 * Exercises PhoneAuthModule with no verified config: getStatus answers at once, while login
 * settles only after the main looper runs. A second test sets pending by hand to check that
 * invalidate cancels an attempt in flight.
 */
package com.dorronex.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorronex.TestPromise;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneAuthModuleTest {
    private final ReactApplicationContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final PhoneAuthModule module = new PhoneAuthModule(context);

    @Test
    public void withoutAVerifiedConfigStatusIsUnconfiguredAndLoginIsUnavailable() throws Exception {
        TestPromise status = new TestPromise();
        module.getStatus(status);
        assertEquals("{\"configured\":false,\"enabled\":false,\"available\":false,\"environmentChecked\":false}", status.only());

        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        TestPromise login = new TestPromise();
        module.login(login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CHANNEL_UNAVAILABLE", login.only());
        // The rejected login left nothing pending: cancel settles nothing, and a new login is not busy.
        module.cancel();
        TestPromise again = new TestPromise();
        module.login(again);
        shadowOf(Looper.getMainLooper()).idle();
        // Checking login again proves that neither cancel nor the second login settled the first
        // promise a second time.
        assertEquals("CHANNEL_UNAVAILABLE", login.only());
        assertEquals("CHANNEL_UNAVAILABLE", again.only());
    }

    @Test
    public void invalidateCancelsThePendingLogin() {
        // A login past the config check, as an attempt in flight holds it.
        TestPromise pending = new TestPromise();
        module.pending = pending;
        long generation = module.generation;
        module.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AUTH_CANCELLED", pending.only());
        assertEquals(null, module.pending);
        // The bumped generation makes a LoginTokenListener built for the old attempt drop its
        // callbacks, since settle compares generations first.
        assertEquals(generation + 1, module.generation);
    }
}
