/*
 * Holds the one open pay attempt and the delayed action tied to it. start opens an attempt and
 * drops any pending action. finish settles the attempt, records its prepayId and drops the action.
 * ResumeAction settles an attempt still open after its delay. The fields are public, so other
 * classes read and set them directly.
 */
package bridge;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** At most one pay attempt at a time; it settles once, with paid, cancelled, failed or unknown. */
public final class PayAttempt {

    /**
     * Takes a delay and an action, and gives back a Function0<Unit>.
     */
    public final Function2<Long, Function0<Unit>, Function0<Unit>> scheduler;
    // prepayIds of settled attempts: a late response without extData for one of them is dropped.
    public final Set<String> completedIds = new HashSet<>();
    public PayRequest current;
    public boolean paused;
    public Function0<Unit> cancelAction;

    public PayAttempt(Function2<Long, Function0<Unit>, Function0<Unit>> scheduler) {
        this.scheduler = scheduler;
    }

    public void start(String prepayId, String extData, Function1<String, Unit> onSettled) {
        // A pending action belongs to the old attempt, so it is dropped before the new attempt
        // opens. The replaced attempt's callback is not invoked here.
        cancelScheduled();
        current = new PayRequest(prepayId, extData, onSettled);
        paused = false;
    }

    // Does nothing when no attempt is open.
    public void finish(String status) {
        PayRequest request = current;
        if (request == null) {
            return;
        }
        // current is cleared before the callback runs, so a callback that starts a new attempt is
        // not undone, and a second finish does nothing.
        current = null;
        paused = false;
        cancelScheduled();
        completedIds.add(request.prepayId);
        request.callback.invoke(status);
    }

    private void cancelScheduled() {
        // The field is cleared before the action is invoked, so a given action runs at most once,
        // even if it leads back here.
        Function0<Unit> action = cancelAction;
        cancelAction = null;
        if (action != null) {
            action.invoke();
        }
    }
}
