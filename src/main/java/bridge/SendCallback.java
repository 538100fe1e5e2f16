/*
 * Lets a session report its end as a Kotlin Function2. error and cancelled pass unchanged, with
 * the promise and module saved at construction, to WechatModule.finishSend, and its Unit is
 * returned.
 */
package bridge;

import com.dorronex.wechat.WechatModule;
import com.facebook.react.bridge.Promise;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Settles a send's promise through the module once its session finishes. */
public final class SendCallback implements Function2<String, Boolean, Unit> {

    private final Promise promise;
    private final WechatModule module;

    public SendCallback(Promise promise, WechatModule module) {
        this.promise = promise;
        this.module = module;
    }

    @Override
    public Unit invoke(String error, Boolean cancelled) {
        return WechatModule.finishSend(module, promise, error, cancelled);
    }
}
