/*
 * Hands the process lifecycle to one MakaApplicationLike. attachBaseContext publishes the instance
 * and installs multidex. onCreate then sets up the component, the HTTP config and the rest, in
 * that order.
 */
package im.maka.wenzy.base;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application: the app's start. Creates MakaApplicationLike and runs its setup.
 */
public class SampleApplication extends Application {

    private static SampleApplication instance;

    private final MakaApplicationLike applicationLike = new MakaApplicationLike();

    public static SampleApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MakaApplicationLike looks every context up through getInstance(), so it is set first.
        instance = this;
        // Installed before onCreate, so classes in secondary dex files can load during setup.
        applicationLike.installMultiDex(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.initAppComponent();
        applicationLike.initHttpConfig();
        applicationLike.onCreate();
    }
}
