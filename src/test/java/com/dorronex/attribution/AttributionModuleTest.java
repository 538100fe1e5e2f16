/*
 * Runs AttributionModule on a Robolectric context and settles each call through a TestPromise, so
 * every helper returns that call's one result. The first test walks consent in order: start before
 * consent, consent for a stale policy, consent for POLICY, start, then withdrawal. At each step it
 * checks the status JSON, the readContext payload and the process kill. The ocean and tencent
 * states are static, so @Before resets them.
 */
package com.dorronex.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.dorronex.TestPromise;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AttributionModuleTest {
    private static final String POLICY = AttributionModule.POLICY;
    private final ReactApplicationContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final AttributionModule module = new AttributionModule(context);

    @Before
    public void newProcess() throws Exception {
        // The SDK states are per process; each test starts as a new process would.
        for (String name : new String[]{"ocean", "tencent"}) {
            // Reflection reaches the private static fields; set(null, …) works because they belong
            // to the class, not to an instance.
            Field field = AttributionModule.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "not-started");
        }
    }

    private String start(String packageName) {
        TestPromise promise = new TestPromise();
        // Both ocean and tencent are enabled in every start. Only packageName varies, which is
        // what the wrong-package test turns on.
        module.start("{\"policyVersion\":\"" + POLICY + "\",\"packageName\":\"" + packageName + "\",\"ocean\":{\"enabled\":true},"
                + "\"tencent\":{\"enabled\":true,\"sourceId\":\"YOUR_TENCENT_SOURCE_ID\",\"sdkKey\":\"key\"}}", promise);
        // start settles only after the main looper runs, so the helper idles it before reading the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return promise.only();
    }

    private String consent(boolean consent, String version) {
        TestPromise promise = new TestPromise();
        module.setConsent(consent, version, promise);
        return promise.only();
    }

    private String readContext() {
        TestPromise promise = new TestPromise();
        module.readContext(promise);
        return promise.only();
    }

    @Test
    public void consentGatesStartAndContextAndItsWithdrawalEndsTheProcess() throws Exception {
        assertEquals("ATTRIBUTION_UNAVAILABLE", start("im.maka.dorronex"));
        // Consent for a version other than POLICY is refused with POLICY_VERSION.
        assertEquals("POLICY_VERSION", consent(true, "2020-01-01.1"));
        assertEquals("{\"consentVersion\":\"" + POLICY + "\",\"consent\":true,\"tracking\":\"not-required\",\"ocean\":\"not-started\",\"tencent\":\"not-started\"}",
                consent(true, POLICY));
        // Consent alone exposes no context: it stays {} until the SDKs have started.
        assertEquals("{}", readContext());

        assertTrue(start("im.maka.dorronex").contains("\"tencent\":\"started\""));
        // start also enables the BDBridgeActivity component in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, "com.bytedance.ads.convert.BDBridgeActivity")));
        TestPromise status = new TestPromise();
        // ocean reaches started off the main looper. The loop therefore polls getStatus with real
        // sleeps, up to 200 × 10 ms = 2 s, clearing each earlier result so only() sees the latest.
        for (int i = 0; i < 200 && !String.valueOf(status.settled).contains("\"ocean\":\"started\""); i++) {
            Thread.sleep(10);
            status.settled.clear();
            module.getStatus(status);
        }
        assertTrue(status.only().contains("\"ocean\":\"started\""));
        assertTrue(readContext().startsWith("{\"platform\":\"android\",\"packageName\":\"im.maka.dorronex\""));

        assertTrue(consent(false, POLICY).contains("\"consent\":false"));
        assertEquals("{}", readContext());
        // The kill waits exactly 1000 ms on the main looper: 999 ms leaves the process alive, and
        // one more millisecond ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startForAnotherPackageReportsWrongPackage() {
        consent(true, POLICY);
        // For another package, both SDKs report wrong-package instead of starting.
        assertTrue(start("com.example.other").endsWith("\"ocean\":\"wrong-package\",\"tencent\":\"wrong-package\"}"));
    }
}
