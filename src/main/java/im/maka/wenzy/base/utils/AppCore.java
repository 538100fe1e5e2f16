/*
 * Holds no state. init and attach each only write a debug line, and attach adds the context's
 * package name.
 */
package im.maka.wenzy.base.utils;

import android.content.Context;

import log.Logger;

/**
 * The core of the app's setup: init() starts it and attach() binds it to the application; each
 * step is logged, so the setup's order can be read back.
 */
public class AppCore {

    private static final String TAG = "AppCore";
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final AppCore INSTANCE = new AppCore();

    public static AppCore getInstance() {
        return INSTANCE;
    }

    public void init() {
        Logger.debug(TAG, "init");
    }

    public void attach(Context context) {
        Logger.debug(TAG, "attach " + context.getPackageName());
    }
}
