package im.maka.wenzy.base.utils.http;

/**
 * Posted on RxBus when a server call finds the session expired.
 */
public class ErrorEvent {

    public final Throwable throwable;

    public ErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }
}
