/*
 * One synchronized static timestamp serves the whole app, so taps on different views count against
 * each other.
 */
package com.common.base.utils;

public class CommonUtils {

    private static final long FAST_CLICK_MILLIS = 500;

    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the last call that was not itself fast.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // For example, calls at 0, 300 and 600 ms return false, true, false. The call at 300 is
        // not recorded, so the call at 600 is measured from 0.
        if (now - lastClickTime < FAST_CLICK_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
