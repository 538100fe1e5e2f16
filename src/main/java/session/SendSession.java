/*
 * finish clears active before it releases the request and invokes the callback. A second finish
 * therefore returns at once, even one made from inside the release or the callback. The error and
 * cancelled values reach the callback unchanged.
 */
package session;

import android.content.Context;

import bridge.PreparedRequest;
import bridge.SendCallback;

/**
 * One send waiting for WeChat's response. It finishes once: later finishes do nothing. It releases
 * its request but leaves a shared file and its grant to the module's cache sweep.
 */
public final class SendSession {

    private final Context context;
    public final PreparedRequest request;
    private final SendCallback callback;
    public boolean active = true;

    public SendSession(Context context, PreparedRequest request, SendCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    public void finish(String error, boolean cancelled) {
        if (!active) {
            return;
        }
        active = false;
        request.release(context);
        callback.invoke(error, cancelled);
    }
}
