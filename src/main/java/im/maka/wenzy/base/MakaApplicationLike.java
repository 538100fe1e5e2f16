/*
 * Application-level startup helper. It keeps a process-wide Dagger AppComponent, built lazily, and
 * a static SystemManager that holds system listeners. onCreate passes one Runnable to
 * ThreadUtil.execute, which sets up logging, the Rx error handler, AppCore, Bootstrap, the logout
 * and error-event subscriptions, and then the component warm-up; afterwards it creates DebugTools
 * on the calling thread. Both the EventBus LogoutBus path and the RxBus ErrorEvent path end in
 * UserManager.logout, and the error path is throttled through lastRefreshTime. warmUpContext needs
 * appComponent already built by initAppComponent or getHttpClient; otherwise its exception is
 * swallowed in onCreate.
 */
package im.maka.wenzy.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import androidx.multidex.MultiDex;

import com.common.base.router.internal.RouterManager;
import com.common.base.utils.SchedulerUtils;
import com.common.base.utils.ToastUtils2;
import com.common.base.utils.CommonUtils;
import com.maka.core.EventBus;
import com.maka.core.utils.DevUtils;
import com.maka.debug.DebugTools;
import com.maka.user.bus.LogoutBus;
import com.maka.user.data.user.DefaultUserRepo;
import com.tencent.bugly.crashreport.CrashReport;

import im.maka.wenzy.activity.SplashActivity;
import im.maka.wenzy.base.dagger.component.AppComponent;
import im.maka.wenzy.base.dagger.component.DaggerAppComponent;
import im.maka.wenzy.base.dagger.module.AppModule;
import im.maka.wenzy.base.dagger.module.HttpModule;
import im.maka.wenzy.base.utils.AppCore;
import im.maka.wenzy.base.utils.ThreadUtil;
import im.maka.wenzy.base.utils.Bootstrap;
import im.maka.wenzy.base.utils.SessionUtils;
import im.maka.wenzy.base.utils.UserManager;
import im.maka.wenzy.base.utils.AppLogger;
import im.maka.wenzy.base.utils.http.ErrorEvent;
import im.maka.wenzy.base.utils.http.HttpClient;
import im.maka.wenzy.base.utils.http.HttpConfig;
import im.maka.wenzy.base.utils.rx.RxBus;
import im.maka.wenzy.base.utils.system.SystemListener;
import im.maka.wenzy.base.utils.system.SystemManager;
import im.maka.wenzy.base.utils.system.AppInfoUtils;
import im.maka.wenzy.base.utils.system.SystemUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;

import log.LogcatLogger;
import log.Logger;

public class MakaApplicationLike {

    public static final String TAG = "MakaApplicationLike";
    private DebugTools debugTools;

    private static final String configTokenOne = "YOUR_APP_ID_1";

    private static final String configTokenTwo = "YOUR_APP_ID_2";

    /**
     * Stays null until initAppComponent or getHttpClient builds it; both use the same AppModule
     * and HttpModule, so whichever runs first decides the instance.
     */
    private static AppComponent appComponent;


    private static SystemManager systemManager = new SystemManager();

    /**
     * Time in milliseconds of the last ErrorEvent accepted by the 500 ms throttle in onCreate.
     */
    private long lastRefreshTime = 0L;


    /**
     * Every error passed to RxJava's global handler is silently discarded, so undeliverable errors
     * no longer reach the thread's uncaught-exception handler.
     */
    private void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static Context getAppContext() {
        return SampleApplication.getInstance();
    }

    /**
     * Builds the component on demand, so HTTP access works even if it is called before
     * initAppComponent.
     */
    public static HttpClient getHttpClient() {
        if (appComponent == null) {
            appComponent = DaggerAppComponent.builder().appModule(new AppModule(SampleApplication.getInstance())).httpModule(new HttpModule()).build();
        }
        return appComponent.httpClient();
    }

    private void initLogging() {
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback is a
        // "log" directory under internal files.
        File externalFiles = getAppContext().getExternalFilesDir("log");
        if (externalFiles == null) {
            externalFiles = new File(getAppContext().getFilesDir(), "log");
        }


        AppLogger.logger = new LogcatLogger();

        // Writes the version name, device model and SDK level once to the log.
        String appVersion = AppInfoUtils.getVersionName(getAppContext());
        Logger.debug(TAG, "onActivityCreate:version=" + appVersion + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT);
    }

    private void warmUpContext() {
        // The only effect is to call getContext on the component. If appComponent is still null
        // this throws NullPointerException, which onCreate catches around runComponentSetup.
        appComponent.getContext();
    }

    /**
     * Listeners are held by systemManager from class load on, so one added at any time is kept.
     */
    public static void addSystemListener(SystemListener systemListener) {
        if (systemManager != null) {
            systemManager.addListener(systemListener);
        }
    }

    /**
     * The null check can never fail, because systemManager is assigned when the class loads and
     * never reassigned.
     */
    public static void removeSystemListener(SystemListener systemListener) {
        if (systemManager != null) {
            systemManager.removeListener(systemListener);
        }
    }


    public void initAppComponent() {
        if (appComponent == null) {
            appComponent = DaggerAppComponent.builder().appModule(new AppModule(SampleApplication.getInstance())).httpModule(new HttpModule()).build();
        }
    }


    public void initHttpConfig() {
        // init has to run before isTestEnv is read and before apply. In the test environment a
        // toast reading "current test environment" is shown.
        HttpConfig.init();
        if (HttpConfig.isTestEnv) {
            ToastUtils2.show("当前测试环境");
        }
        HttpConfig.apply();
    }


    public void installMultiDex(Context base) {
        // A MultiDex install failure is swallowed, so startup continues without secondary dex
        // files.
        try {
            MultiDex.install(base);
        } catch (Throwable e) {

        }
    }


    public void onCreate() {
        // These steps go to ThreadUtil.execute in this order. Only log setup and component setup
        // have their exceptions caught; a throw from any other step skips the steps after it.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runLogSetup(MakaApplicationLike.this);
                } catch (Exception ignored) {
                }
                // The discard-all Rx handler is set before the bus subscriptions below are
                // created.
                runRxErrorSetup(MakaApplicationLike.this);
                AppCore.getInstance().init();
                AppCore.getInstance().attach(MakaApplicationLike.getAppContext());

                Bootstrap.start();
                // Logout requests are handled on the main thread, and a request is dropped when
                // CommonUtils.isFastClick() returns true.
                EventBus.Companion.getInstance().observe(LogoutBus.class).observeOn(SchedulerUtils.mainThread()).subscribe(new Consumer<LogoutBus>() {
                    @Override
                    public void accept(final LogoutBus logoutBus) throws Exception {
                        if (!CommonUtils.isFastClick()) {
                            UserManager.logout(true, new Action() {
                                @Override
                                public void run() throws Exception {
                                    SessionUtils.clearSession();
                                    // A delay of 0 goes straight to the login route; any other
                                    // delay starts SplashActivity with the delay as an extra.
                                    // FLAG_ACTIVITY_NEW_TASK is required because startActivity is
                                    // called on the application context, not an Activity.
                                    if (logoutBus.getDelay() == 0L) {
                                        RouterManager.getInstance().build("/login/loginActivity").navigation();
                                    } else {
                                        Intent intent = new Intent(MakaApplicationLike.getAppContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("delay", logoutBus.getDelay());
                                        MakaApplicationLike.getAppContext().startActivity(intent);
                                    }
                                    // With RESTART the process is killed right after the
                                    // navigation request, so the new activity starts in a fresh
                                    // process.
                                    if (logoutBus.getType() == LogoutBus.TYPE.RESTART) {
                                        Process.killProcess(Process.myPid());
                                    }
                                }
                            });
                        }
                    }
                });
                RxBus.getInstance().observe(ErrorEvent.class, new Consumer<ErrorEvent>() {
                    @Override
                    public void accept(ErrorEvent errorEvent) {
                        // Throttle example: with events at 1000, 1300 and 1600 ms, the 1300 one
                        // returns early and the 1600 one is accepted, since it is 600 ms after
                        // 1000. The time is stored before the login check, so an event arriving
                        // while logged out still restarts the window.
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastRefreshTime < 500) {
                            return;
                        }
                        lastRefreshTime = currentTime;
                        if (!DefaultUserRepo.getInstance().isLogin()) {
                            return;
                        }
                        if (SystemUtils.isDebug()) {
                            // The throwable goes to Bugly as a caught exception only when
                            // SystemUtils.isDebug() is true.
                            CrashReport.postCatchedException(errorEvent.throwable);
                        }
                        // Unlike the LogoutBus path, the completion action is empty: there is no
                        // session clearing and no navigation.
                        UserManager.logout(true, new Action() {

                            @Override
                            public void run() throws Exception {

                            }
                        });
                        // The "login expired, please log in again" toast appears only when this
                        // callback runs on the main thread; on any other thread the user sees no
                        // message.
                        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                            ToastUtils2.show("登录失效，请重新登录");
                        }
                    }
                });
                try {
                    runComponentSetup(MakaApplicationLike.this);
                } catch (Exception ignored) {
                }
            }
        });
        // DebugTools is created once per instance on the thread that calls onCreate, and it is
        // started only when DevUtils reports debug mode.
        if (debugTools == null) {
            debugTools = new DebugTools(getAppContext());
            if (DevUtils.instance.isDebugMode()) {
                debugTools.start();
            }
        }
    }

    /**
     * These static wrappers let the anonymous Runnable in onCreate reach the private setup methods
     * of a given instance.
     */
    static void runRxErrorSetup(MakaApplicationLike application) {
        application.initRxErrorHandler();
    }

    static void runLogSetup(MakaApplicationLike application) {
        application.initLogging();
    }

    static void runComponentSetup(MakaApplicationLike application) {
        application.warmUpContext();
    }


}
