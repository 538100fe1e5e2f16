/*
 * Runs as the delayed action of a pay attempt and settles only the attempt it was made for.
 */
package bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs 1500 ms after the host resumed with a pay attempt open and no response come: the outcome
 * cannot be known, so the same attempt, if still open, settles as "unknown". Code 0 is the only action.
 */
public final class ResumeAction implements Function0<Unit> {

    private final PayAttempt attempt;
    private final PayRequest request;

    public ResumeAction(PayAttempt attempt, PayRequest request, int code) {
        this.attempt = attempt;
        this.request = request;
    }

    @Override
    public Unit invoke() {
        // Cleared first because this is the action now running; otherwise finish would invoke it
        // again as the pending action to cancel.
        attempt.cancelAction = null;
        // This is an identity check: a newer attempt started since then is a different PayRequest
        // and is left open.
        if (attempt.current == request) {
            attempt.finish("unknown");
        }
        return Unit.INSTANCE;
    }
}
