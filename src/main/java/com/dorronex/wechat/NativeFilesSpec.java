/*
 * Declares the single DorronexFiles method, select, which answers through its promise; a module
 * that extends this class supplies it.
 */
package com.dorronex.wechat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/** Spec of the DorronexFiles module, in the shape React Native's codegen gives a Java spec. */
public abstract class NativeFilesSpec extends ReactContextBaseJavaModule implements TurboModule {
    /**
     * The name that JavaScript uses to look up the module; unlike the others, it has no Native
     * prefix.
     */
    public static final String NAME = "DorronexFiles";

    public NativeFilesSpec(ReactApplicationContext reactContext) { super(reactContext); }

    @ReactMethod public abstract void select(Promise promise);
}
