/*
 * Lets one Runnable class carry each promise-free lifecycle call of WechatModule onto the module's
 * handler. The code fixed at construction picks which static WechatModule entry run calls.
 */
package bridge;

import com.dorronex.wechat.WechatModule;

/** A call of WechatModule without a promise, run on its handler: 0 invalidate, 1 host pause, 2 host destroy, 3 host resume, 4 cancel. */
public final class ModuleAction implements Runnable {

    private final WechatModule module;
    private final int code;

    public ModuleAction(WechatModule module, int code) {
        this.module = module;
        this.code = code;
    }

    /**
     * Same as the other constructor, with its arguments in the other order.
     */
    public ModuleAction(int code, WechatModule module) {
        this(module, code);
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                WechatModule.runInvalidate(module);
                break;
            case 1:
                WechatModule.runHostPause(module);
                break;
            case 2:
                WechatModule.runHostDestroy(module);
                break;
            case 3:
                WechatModule.runHostResume(module);
                break;
            // Code 4, and every code outside 0 to 3, ends here as a cancel.
            default:
                WechatModule.runCancel(module);
        }
    }
}
