/*
 * Every entry shows the same plain short toast through show; error, success and info differ only
 * in name, not in look.
 */
package com.common.base.utils;

import android.widget.Toast;

import im.maka.wenzy.base.MakaApplicationLike;

/**
 * Short toasts; call them on the main thread.
 */
public class ToastUtils2 {

    public static void show(String message) {
        Toast.makeText(MakaApplicationLike.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as show, under another name.
     */
    public static void showToast(String message) {
        show(message);
    }

    public static void showError(String message) {
        show(message);
    }

    public static void showSuccess(String message) {
        show(message);
    }

    public static void showInfo(String message) {
        show(message);
    }
}
