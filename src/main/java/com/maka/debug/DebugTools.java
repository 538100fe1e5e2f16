/*
 * Turns on remote debugging for every WebView in the process, since the switch is static, and logs
 * the package name as a marker.
 */
package com.maka.debug;

import android.content.Context;
import android.webkit.WebView;

import log.Logger;

/**
 * Developer tools of debug builds: start() opens the app's web views to Chrome's DevTools.
 */
public class DebugTools {

    private static final String TAG = "DebugTools";

    private final Context context;

    public DebugTools(Context context) {
        this.context = context;
    }

    public void start() {
        WebView.setWebContentsDebuggingEnabled(true);
        Logger.debug(TAG, "web view debugging on for " + context.getPackageName());
    }
}
