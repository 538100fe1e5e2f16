/*
 * Calls WechatModule as React Native would, through the module DorronexPackage registers, with no
 * WeChat app or appId configured. Each promise is a proxy that records its calls into settled, so
 * asserts read both the order and the arguments of every settlement. The tests check that calls
 * wait for the module's handler and that host lifecycle events, cancel and invalidate leave no
 * promise open. They also check that a response sent to the entry activity is handed on to the
 * handler.
 */
package com.dorronex.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dorronex.DorronexPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Promise;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import im.maka.dorronex.wxapi.WXEntryActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NativeWechat as React Native calls it: behind the binding check, nothing reaches WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WechatModuleTest {

    private final List<String> settled = new ArrayList<>();
    private BridgeReactContext context;
    private WechatModule module;

    /**
     * Every Promise method call appends "call method [args]" and returns null. For example, a pay
     * rejected CHANNEL_UNAVAILABLE appears as "pay reject [CHANNEL_UNAVAILABLE, 操作未完成]".
     * WechatRulesTest reuses this.
     */
    public static Promise promise(List<String> settled, String call) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> settled.add(call + " " + method.getName() + " " + Arrays.toString(args)) ? null : null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        context = new BridgeReactContext(RuntimeEnvironment.getApplication());
        // Taking index 0 from DorronexPackage tests the module as the package builds it.
        module = (WechatModule) new DorronexPackage().createNativeModules(context).get(0);
    }

    @Test
    public void callsAnswerNotConfiguredAndRejectUnavailable() {
        char[] big = new char[8190];
        Arrays.fill(big, 'x');
        module.getConfiguration(promise(settled, "configuration"));
        module.getStatus(promise(settled, "status"));
        module.auth(promise(settled, "auth"));
        module.send("{\"kind\":\"launch\",\"userName\":\"gh_1\"}", promise(settled, "send"));
        module.pay("{}", promise(settled, "pay"));
        // 8190 ASCII characters and one three-byte character: 8193 bytes.
        module.pay(new String(big) + "支", promise(settled, "big pay"));
        assertTrue("calls run on the module's handler", settled.isEmpty());
        idle();
        // Results arrive in call order. The oversized pay is refused INPUT_INVALID while "{}" is
        // refused CHANNEL_UNAVAILABLE, so input size is checked before the channel.
        assertEquals(Arrays.asList(
                "configuration resolve [{\"configured\":false,\"shareAdapter\":false,\"payAdapter\":false,\"appId\":\"\"}]",
                "status resolve [{\"configured\":false,\"installed\":false,\"enabled\":false,\"authSupported\":false,\"miniSupported\":false}]",
                "auth reject [CHANNEL_UNAVAILABLE, 操作未完成]",
                "send reject [CHANNEL_UNAVAILABLE, 操作未完成]",
                "pay reject [CHANNEL_UNAVAILABLE, 操作未完成]",
                "big pay reject [INPUT_INVALID, 操作未完成]"), settled);
    }

    @Test
    public void hostLifecycleCancelAndInvalidateLeaveNothingOpen() {
        // The activity is built without setup; it only serves as the host passed through resume,
        // pause and destroy.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        context.onHostResume(activity);
        context.onHostPause();
        context.onHostResume(activity);
        context.onHostDestroy();
        module.cancel();
        idle();
        module.pay("{}", promise(settled, "pay"));
        idle();
        assertEquals(Arrays.asList("pay reject [CHANNEL_UNAVAILABLE, 操作未完成]"), settled);
        // Host destroy and cancel leave WechatModule.current referring to this module; only
        // invalidate clears it.
        assertEquals(module, WechatModule.current.get());
        module.invalidate();
        idle();
        // invalidate settles nothing more, as no promise was left open.
        assertEquals(1, settled.size());
        assertNull(WechatModule.current);
    }

    @Test
    public void responseThroughEntryActivityReachesModuleHandler() {
        module.getStatus(promise(settled, "status"));
        idle();
        // What WeChat sends back: a response bundle aimed at <package>.wxapi.WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.bundle = bundle;
        // send returns true once it has started an activity for the target package.
        assertTrue(MMessageActV2.send(context, args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // create() runs onCreate, which finishes the entry activity at once and posts onResp. The
        // looper stays busy until the test idles it.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(entry.isFinishing());
        assertFalse("onResp posted to the module's handler", shadowOf(Looper.getMainLooper()).isIdle());
        idle();
    }
}
