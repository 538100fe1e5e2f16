/*
 * Carries a send or pay call, with its input text and its promise, onto the module's handler as a
 * Runnable. run hands both to the static WechatModule entry that the code picks.
 */
package bridge;

import com.dorronex.wechat.WechatModule;
import com.facebook.react.bridge.Promise;

/** A call of WechatModule with an input and a promise, run on its handler: 0 send, 1 pay. */
public final class ModuleRequest implements Runnable {

    private final WechatModule module;
    private final String input;
    private final Promise promise;
    private final int code;

    public ModuleRequest(WechatModule module, String input, Promise promise, int code) {
        this.module = module;
        this.input = input;
        this.promise = promise;
        this.code = code;
    }

    @Override
    public void run() {
        // Only code 0 sends; any other code, not just 1, starts a pay.
        if (code == 0) {
            WechatModule.startSend(module, input, promise);
        } else {
            WechatModule.startPay(module, input, promise);
        }
    }
}
