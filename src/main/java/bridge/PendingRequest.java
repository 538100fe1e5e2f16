/*
 * Keeps a send's session and its promise together until the send settles; it only holds them.
 */
package bridge;

import com.facebook.react.bridge.Promise;

import session.SendSession;

/** The send in flight: its session and the promise it settles. */
public final class PendingRequest {

    public final SendSession session;
    public final Promise promise;

    public PendingRequest(SendSession session, Promise promise) {
        this.session = session;
        this.promise = promise;
    }
}
