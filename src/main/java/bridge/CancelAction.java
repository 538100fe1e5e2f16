/*
 * Wraps one runnable as a Function0<Unit>, the type PayAttempt's cancelAction field holds;
 * invoking it passes the module and that runnable to WechatModule.unschedule.
 */
package bridge;

import com.dorronex.wechat.WechatModule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Removes a runnable that the module scheduled on its handler, if it has not run yet. Code 0 is the only action. */
public final class CancelAction implements Function0<Unit> {

    private final WechatModule module;
    private final Runnable runnable;

    public CancelAction(WechatModule module, int code, Runnable runnable) {
        this.module = module;
        this.runnable = runnable;
    }

    @Override
    public Unit invoke() {
        // The Unit that unschedule returns is handed back unchanged.
        return WechatModule.unschedule(module, runnable);
    }
}
