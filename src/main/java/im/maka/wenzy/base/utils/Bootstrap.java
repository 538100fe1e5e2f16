/*
 * Loads the router. It registers two modules' route tables through ARouter's non-public register
 * method, then initializes ARouter on the application context.
 */
package im.maka.wenzy.base.utils;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

import im.maka.wenzy.base.MakaApplicationLike;
import log.Logger;

/**
 * Starts the router.
 */
public class Bootstrap {

    private static final String TAG = "Bootstrap";
    /**
     * Prefix of the generated route classes. For example, module app gives ARouter$$Root$$app and
     * ARouter$$Providers$$app under this package.
     */
    private static final String ROUTE_TABLES = "com.alibaba.android.arouter.routes.ARouter$$";

    public static void start() {
        // The route tables of ARouter itself and of this app (arouter-compiler, module "app") are
        // registered the way ARouter's Gradle plugin registers them, before init, which looks its
        // services up; ARouter's own scan only finds tables in an installed dex.
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            // register is not public, so access checks are lifted before invoking it.
            register.setAccessible(true);
            for (String module : new String[]{"arouterapi", "app"}) {
                register.invoke(null, ROUTE_TABLES + "Root$$" + module);
                register.invoke(null, ROUTE_TABLES + "Providers$$" + module);
            }
        } catch (ReflectiveOperationException e) {
            // Start-up fails loudly when ARouter has no such method, rather than running without
            // routes.
            throw new IllegalStateException("ARouter has no register(String)", e);
        }
        ARouter.init((Application) MakaApplicationLike.getAppContext());
        Logger.debug(TAG, "routes loaded");
    }
}
