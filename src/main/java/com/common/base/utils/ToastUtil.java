/*
 * Uses the application context, not an activity, so the toast holds no screen; Toast resolves the
 * resource id.
 */
package com.common.base.utils;

import android.widget.Toast;

import androidx.annotation.StringRes;

import im.maka.wenzy.base.MakaApplicationLike;

/**
 * A short toast of a string resource; call it on the main thread.
 */
public class ToastUtil {

    public static void show(@StringRes int message) {
        Toast.makeText(MakaApplicationLike.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
