/*
 * One pay attempt, fixed at construction by PayAttempt.start. callback is package-private, so only
 * classes in bridge, such as PayAttempt.finish, can settle it.
 */
package bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The open pay attempt: what a response must match, and where its status goes. */
public final class PayRequest {

    public final String prepayId;
    public final String extData;
    final Function1<String, Unit> callback;

    public PayRequest(String prepayId, String extData, Function1<String, Unit> callback) {
        this.prepayId = prepayId;
        this.extData = extData;
        this.callback = callback;
    }
}
