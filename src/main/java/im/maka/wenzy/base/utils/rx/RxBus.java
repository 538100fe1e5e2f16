package im.maka.wenzy.base.utils.rx;

import com.maka.core.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The app's event bus in callback form: observers run on the posting thread.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.Companion.getInstance().post(event);
    }

    public <T> Disposable observe(Class<T> type, Consumer<T> onEvent) {
        return EventBus.Companion.getInstance().observe(type).subscribe(onEvent);
    }
}
