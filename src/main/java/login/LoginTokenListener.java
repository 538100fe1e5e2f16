/*
 * Each listener is tied to one login through the generation and promise it was built with. Both
 * callbacks post to module.main, so the module's pending and generation are read and written
 * there, in arrival order. The first final result clears pending and bumps generation before
 * closing the auth page. That turns any later callback, from this listener or an older one, into a
 * no-op.
 */
package login;

import com.dorronex.phone.PhoneAuthModule;
import com.facebook.react.bridge.Promise;
import com.mobile.auth.gatewayauth.TokenResultListener;

import org.json.JSONObject;

/**
 * Receives the number-auth SDK's token results for one login attempt and settles its promise once,
 * on the main thread, like PhoneAuthModule's own click handling: 600001 (auth page shown) is not
 * final, 600000 resolves {"token"}, everything else rejects AUTH_FAILED.
 */
public final class LoginTokenListener implements TokenResultListener {
    private final PhoneAuthModule module;
    private final long generation;
    private final Promise promise;

    public LoginTokenListener(PhoneAuthModule module, long generation, Promise promise) {
        this.module = module;
        this.generation = generation;
        this.promise = promise;
    }

    @Override public void onTokenSuccess(String result) { module.main.post(() -> settle(result, true)); }

    @Override public void onTokenFailed(String result) { module.main.post(() -> settle(result, false)); }

    private void settle(String result, boolean success) {
        // Callbacks of an attempt that was cancelled or already settled are dropped.
        if (generation != module.generation || module.pending != promise) return;
        // A result that is not JSON leaves both empty, which falls through to the reject.
        String code = "";
        String token = "";
        try {
            JSONObject json = new JSONObject(result);
            code = json.optString("code");
            token = json.optString("token");
        } catch (Exception ignored) {
        }
        // Only a success callback can be non-final; onTokenFailed carrying 600001 still rejects.
        if (success && code.equals("600001")) return;
        module.pending = null;
        module.generation++;
        module.closeAuthPage();
        // JSONObject.quote escapes the token, so a token abc resolves to {"token":"abc"}. A 600000
        // with an empty token rejects.
        if (success && code.equals("600000") && !token.isEmpty()) promise.resolve("{\"token\":" + JSONObject.quote(token) + "}");
        else promise.reject("AUTH_FAILED", "登录未完成");
    }
}
