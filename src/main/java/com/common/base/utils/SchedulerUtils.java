/*
 * Gives RxJava the Android main-thread scheduler, so results can be observed on the UI thread.
 */
package com.common.base.utils;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SchedulerUtils {

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
