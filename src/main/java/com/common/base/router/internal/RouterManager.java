/*
 * A singleton that forwards build to ARouter. The Postcard it returns has not navigated yet, so
 * callers still add extras and navigate.
 */
package com.common.base.router.internal;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Routes by path through ARouter.
 */
public class RouterManager {

    private static final RouterManager INSTANCE = new RouterManager();

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }
}
