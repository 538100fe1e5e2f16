/*
 * Carries a call that needs only a promise onto WechatModule's handler as a Runnable. run passes
 * the promise and the module to the static entry that code chooses.
 */
package bridge;

import com.dorronex.wechat.WechatModule;
import com.facebook.react.bridge.Promise;

/** A promise call of WechatModule, run on its handler: 0 getConfiguration, 1 auth, 2 getStatus. */
public final class ModuleTask implements Runnable {

    private final WechatModule module;
    private final Promise promise;
    private final int code;

    public ModuleTask(WechatModule module, Promise promise, int code) {
        this.module = module;
        this.promise = promise;
        this.code = code;
    }

    /**
     * A task built without a code is a getStatus, code 2.
     */
    public ModuleTask(Promise promise, WechatModule module) {
        this(module, promise, 2);
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                WechatModule.resolveConfiguration(promise, module);
                break;
            case 1:
                WechatModule.startAuth(promise, module);
                break;
            // Code 2, and any code other than 0 or 1, resolves the status.
            default:
                WechatModule.resolveStatus(promise, module);
        }
    }
}
