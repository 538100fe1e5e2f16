package im.maka.wenzy.base.utils.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemManager {

    private final List<SystemListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(SystemListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SystemListener listener) {
        listeners.remove(listener);
    }
}
